package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's sharer and its result.
 */
public interface Sharer {
    class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }
    }
}
