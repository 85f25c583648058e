package common.sdk.core;

/**
 * Stand-in for the parameters of the third-party SDK that SdkInit stands for.
 */
public class SdkParams {

    public static SdkParams defaults() {
        return new SdkParams();
    }
}
