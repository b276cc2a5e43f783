package com.valdanor.sunpercandy.util;

/** What a payment through PayUtil answers. */
public interface PayInterface {
	void paySuccess(int iIndex);

	void payFailed(int iIndex);
}
