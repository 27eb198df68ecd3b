package com.midario.zztong.hp.state;

import com.midario.zztong.ui.DrawableResources;

/**
 * Finds the logo of a bank from its name.
 */
public class BankLogoResolver {
	private static final String[] NAMES = { "农业", "中国银行", "建设", "光大", "招商", "民生", "工商", "浦发" };
	private static final int[] LOGOS = { DrawableResources.abc, DrawableResources.boc, DrawableResources.ccb,
			DrawableResources.ceb, DrawableResources.cmb, DrawableResources.cmbc, DrawableResources.icbc,
			DrawableResources.spdb };

	/** The logo drawable, or the plain bank picture for a bank without its own. */
	public static int getLogoResource(String bankName) {
		if (bankName != null) {
			for (int i = 0; i < NAMES.length; i++) {
				if (bankName.contains(NAMES[i])) {
					return LOGOS[i];
				}
			}
		}
		return DrawableResources.bankdefault;
	}
}
