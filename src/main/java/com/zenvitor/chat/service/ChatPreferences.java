package com.zenvitor.chat.service;

/**
 * The stored chat settings of a profile.
 */
public interface ChatPreferences extends ChatSettings {
}
