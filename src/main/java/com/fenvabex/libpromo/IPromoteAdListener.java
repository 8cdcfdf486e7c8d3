package com.fenvabex.libpromo;

/** Hears a PromoteInterstitialAd being shown, closed and tapped. */
public interface IPromoteAdListener {
    void onShown();

    void onClose();

    void onClick();
}
