/*
 * An empty model that gives the welcome presenter nothing to call.
 */
package com.welvavik.samrtlockb.base.m;

import com.welvavik.samrtlockb.base.v.WelcomeContract;

public class WelcomeModle implements WelcomeContract.Model {
}
