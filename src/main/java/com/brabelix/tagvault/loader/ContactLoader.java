/*
 * Declares an empty class with no fields or methods.
 */
package com.brabelix.tagvault.loader;

public class ContactLoader {
}
