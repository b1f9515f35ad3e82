/*
 * Declares an empty final class with no fields or methods.
 */
package com.a.a.identity;

public final class Placeholder {
}
