package com.ixmeto.rtd.enabler.types;

/* package */class Outcome$1 {

	/* package */static final int[] $SwitchMap$com$ixmeto$rtd$enabler$types$Outcome$Code = new int[Outcome.Code.values().length];

	static {
		try {
			// Each lookup is guarded by NoSuchFieldError, so a missing constant leaves its slot at
			// 0 instead of failing class initialisation.
			$SwitchMap$com$ixmeto$rtd$enabler$types$Outcome$Code[Outcome.Code.ERROR_RTD_ISAM_ALLOCATION_ERROR.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError) {
		}

		try {
			$SwitchMap$com$ixmeto$rtd$enabler$types$Outcome$Code[Outcome.Code.ERROR_RTD_ISAM_ERROR.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError1) {
		}
	}
}
