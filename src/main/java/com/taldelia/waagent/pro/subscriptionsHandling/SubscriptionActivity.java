/*
 * An activity with no behavior beyond what AppCompatActivity provides.
 */
package com.taldelia.waagent.pro.subscriptionsHandling;

import androidx.appcompat.app.AppCompatActivity;

public class SubscriptionActivity extends AppCompatActivity {
}
