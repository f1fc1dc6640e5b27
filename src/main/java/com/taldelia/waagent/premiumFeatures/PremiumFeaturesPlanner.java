/*
 * Declares an empty class with no fields or methods.
 */
package com.taldelia.waagent.premiumFeatures;

public class PremiumFeaturesPlanner {

}
