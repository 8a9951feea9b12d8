package com.pelronex.tabs;

import com.pelronex.util.BaseTabtabActivity;

/**
 * Content of FindActivity's category tabs: the seeds are shown in the ViewPager beside the tabs.
 */
public class EmptyActivity extends BaseTabtabActivity {
}
