package com.letv.tvos.intermodal.login.model;

/**
 * Stand-in for the LeTV intermodal SDK's signed-in user (com.letv.tvos.intermodal), which no
 * registry serves. The app reads nothing from it.
 */
public class UserInfo {
}
