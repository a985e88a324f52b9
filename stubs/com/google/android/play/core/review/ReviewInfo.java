// Stand-in for Play Core 1's in-app review (the review service is not rebuilt here): the ticket of
// one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
}
