// Stand-in for Google Mobile Ads (not served here): a request carries its network extras only.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		private final Bundle extras = new Bundle();

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
			extras.putBundle(adapter.getName(), bundle);
			return this;
		}

		public AdRequest build() {
			// Drops the extras, unlike the real builder, which keeps them.
			return new AdRequest();
		}
	}
}
