/*
 * An activity that adds nothing to AppCompatActivity's own behavior.
 */
package com.taldelia.waagent.statusesSaverFeature;

import androidx.appcompat.app.AppCompatActivity;

public class WAStatusSaverSettings extends AppCompatActivity {
}
