/*
 * Reuses the customer list with the warning row mode and header, keeping only customers whose
 * spacetime is set.
 */
package com.cytalia.estate.personal;

import com.cytalia.estate.bean.CustomerBuyInfo;
import com.cytalia.estate.utils.StringUtil;

/**
 * Tab "预警客户" of MyCustomerNewActivity: the customers whose building binding is near its end
 * (a non-empty spacetime), shown with the days left and a "new" marker.
 */
public class WarningCustomersFragment extends AllCustomersFragment {

	public WarningCustomersFragment() {
		from = "warning";
		column3 = "剩余天数";
	}

	@Override
	boolean keep(CustomerBuyInfo info) {
		// isNull also treats the text "null" as empty, so such values drop out too.
		return !StringUtil.isNull(info.getSpacetime());
	}

}
