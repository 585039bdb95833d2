package ru.pelraro.mrgservice;

/**
 * The application's MRGS credentials, set by MRGService.service.
 */
public class MRGSApplication {
    private static final MRGSApplication INSTANCE = new MRGSApplication();

    public String _appId;
    public String _secret;

    public static MRGSApplication instance() {
        return INSTANCE;
    }
}
