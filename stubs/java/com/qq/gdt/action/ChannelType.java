package com.qq.gdt.action;

/**
 * Stand-in for the GDT user-action SDK's channel type, which cannot be had here. Only the
 * channel the SDK passes is present.
 */
public enum ChannelType {
    CHANNEL_TENCENT
}
