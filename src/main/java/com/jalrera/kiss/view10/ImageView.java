/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.jalrera.kiss.view10;

class ImageView {}
