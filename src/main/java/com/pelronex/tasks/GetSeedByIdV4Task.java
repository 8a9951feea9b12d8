/*
 * Holds an activity, a seed id, credentials, a Seed, a Bonus_Stage and an int flag that starts at
 * zero, while run does no work at all.
 */
package com.pelronex.tasks;

import android.app.Activity;

import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Seed;

public class GetSeedByIdV4Task implements Runnable {
private Activity activity;
private String seed_id;
private String username;
private String password;
private Seed seed = null;
private Bonus_Stage stage = null;
private int supported=0;

public void run()
{
}
}
