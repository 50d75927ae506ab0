package com.bestv.ott.auth.thirdparty;

/**
 * Stand-in for the BesTV OTT authentication result (com.bestv.ott.auth.thirdparty), which no
 * registry serves. The app reads nothing from it.
 */
public class AuthenResult {
}
