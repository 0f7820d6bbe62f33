// Stand-in for Amazon GameCircle's UpdateProgressResponse: the answer to an achievement progress update.
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse {
    private final boolean error;

    public UpdateProgressResponse(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }
}
