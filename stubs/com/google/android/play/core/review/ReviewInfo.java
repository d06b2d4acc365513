// Stand-in for a Play In-App Review flow grant (a Play Store service, not served by any registry).
package com.google.android.play.core.review;

public class ReviewInfo {
}
