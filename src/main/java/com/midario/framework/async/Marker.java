/*
 * Empty class with no fields, methods or declared supertype.
 */
package com.midario.framework.async;

class Marker {
}
