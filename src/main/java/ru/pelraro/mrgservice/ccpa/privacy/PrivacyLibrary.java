package ru.pelraro.mrgservice.ccpa.privacy;

/**
 * A third-party library whose data sharing follows the user's CCPA choice.
 */
public interface PrivacyLibrary {

    boolean isLibraryExists();

    void allowShareData();

    void preventShareData();
}
