package com.lorrera.bluecollar.recruit.network;

import com.basic.switchapp.SwitchHelperOptions;

/**
 * Adds no members beyond those declared by SwitchHelperOptions.
 */
public class RecruitLoginCallback implements SwitchHelperOptions {
}
