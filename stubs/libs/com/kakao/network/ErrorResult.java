// Stand-in for the legacy Kakao login SDK (com.kakao.network.ErrorResult): why a request to the
// Kakao stand-in was not answered.
package com.kakao.network;

public class ErrorResult {
    private final String errorMessage;

    public ErrorResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
