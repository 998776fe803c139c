package com.lanrato.riversdk.core.share;

import com.lanrato.riversdk.core.activity.ActivityFinisher;

/**
 * Facebook share from a web page; its OnFinishedListener (from ActivityFinisher) takes the JS
 * method and the result to hand back to the page.
 */
public class FacebookShareHandler extends ActivityFinisher {
}
