/*
 * Holds a member id plus the paging fields ListPage and PageNum for a paged message list; all
 * three are ints that default to 0 and are not range checked.
 */
package com.zenmedor.yaodazi.entity.form;

public class GetAllMyMessageListForm {
	private int MemberId;
	private int ListPage;
	private int PageNum;


	public int getMemberId() {
		return MemberId;
	}

	public void setMemberId(int memberId) {
		MemberId = memberId;
	}

	public int getListPage() {
		return ListPage;
	}

	public void setListPage(int listPage) {
		ListPage = listPage;
	}

	public int getPageNum() {
		return PageNum;
	}

	public void setPageNum(int pageNum) {
		PageNum = pageNum;
	}

}
