package com.mellavel;

/**
 * Package-private and final: it cannot be subclassed or used outside com.mellavel.
 */
final class Constants {

}
