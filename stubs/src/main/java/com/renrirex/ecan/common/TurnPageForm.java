/*
 * Stand-in for the paging form of another system: the request parameter curPage chooses the
 * page, which is kept within the pages that totalRecord fills.
 */
package com.renrirex.ecan.common;

import org.apache.struts.action.ActionForm;

public class TurnPageForm extends ActionForm {
	private int pageSize = 10;

	private int curPage = 1;

	private int totalRecord = 0;

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	/** The requested page, moved onto the first or the last page when it lies outside them. */
	private int getShowPage() {
		int lastPage = Math.max(1, (totalRecord + pageSize - 1) / pageSize);
		return Math.max(1, Math.min(curPage, lastPage));
	}

	/** The 1-based row of the first record on the page shown. */
	public int getFirstRecordOfShowPage() {
		return (getShowPage() - 1) * pageSize + 1;
	}

	/** Makes the page shown the current page. */
	public void moveCurPage() {
		curPage = getShowPage();
	}
}
