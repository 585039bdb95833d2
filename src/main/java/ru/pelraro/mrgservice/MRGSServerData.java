package ru.pelraro.mrgservice;

/**
 * The answer to the service's start request, handed to the game's delegate.
 */
public class MRGSServerData {
    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap serverData);

        void loadPromoBannersDidFinished(MRGSMap promoBanners);
    }
}
