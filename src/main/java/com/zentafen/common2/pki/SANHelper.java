package com.zentafen.common2.pki;

public class SANHelper {
}
