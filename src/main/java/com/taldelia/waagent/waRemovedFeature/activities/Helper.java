/*
 * Declares an empty public class with no fields or methods.
 */
package com.taldelia.waagent.waRemovedFeature.activities;

public class Helper {
}
