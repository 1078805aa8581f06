/*
 * Implements every ActivityFrame hook as an empty method, so it loads nothing and secondaryAction
 * always returns 0.
 */
package hq88.learn.activity;

import hq88.learn.activity.base.ActivityFrame;

public class CompanyContacts extends ActivityFrame {
	
	@Override
	protected void initVariable() {
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void bindData() {
		
	}

	@Override
	protected void initListener() {
		
	}

	@Override
	public int secondaryAction(int flag) {
		return 0;
	}

}
