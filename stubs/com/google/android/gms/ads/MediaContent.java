/*
 * Stand-in for Google Mobile Ads' MediaContent (not the real SDK): the main image or video of a
 * native ad, given to a MediaView. A blank ad's media content has nothing in it.
 */
package com.google.android.gms.ads;

/**
 * Empty here; the SDK's MediaContent has methods such as getAspectRatio and hasVideoContent.
 */
public interface MediaContent {
}
