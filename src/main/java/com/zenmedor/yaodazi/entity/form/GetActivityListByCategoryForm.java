/*
 * Holds a category id, a city name and two paging numbers for a category listing request.
 */
package com.zenmedor.yaodazi.entity.form;

// 根据分类获取活动
public class GetActivityListByCategoryForm {
	private int CategoryId;
	/**
	 * If PageNum is not sent it stays 0, the same as an explicit zero; nothing here checks that
	 * ListPage stays within it.
	 */
	private int PageNum;//总页数，第一次不用传
	private int ListPage;///第几页
	private String City;///城市，如北京、上海等

	public int getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(int categoryId) {
		CategoryId = categoryId;
	}

	public int getPageNum() {
		return PageNum;
	}

	public void setPageNum(int pageNum) {
		PageNum = pageNum;
	}

	public int getListPage() {
		return ListPage;
	}

	public void setListPage(int listPage) {
		ListPage = listPage;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

}
