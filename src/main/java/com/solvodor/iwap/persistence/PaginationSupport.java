/*
 * Carries paging arguments into a query and the total row count back out. The constructor fixes
 * the start index and page size; the per-query maximum and the total can change later through
 * setters.
 */
package com.solvodor.iwap.persistence;

/**
 * 分页查询参数：起始记录、每页记录数、单次查询最多取得的记录数及查询得到的总记录数
 */
public class PaginationSupport {

	private int startIndex;

	private int countOnEachPage;

	private int maxCountEachQuery;

	/**
	 * Not set by the constructor, so it reads 0 until setTotalCount stores the count found.
	 */
	private int totalCount;

	public PaginationSupport(int startIndex, int countOnEachPage, int maxCountEachQuery) {
		this.startIndex = startIndex;
		this.countOnEachPage = countOnEachPage;
		this.maxCountEachQuery = maxCountEachQuery;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getCountOnEachPage() {
		return countOnEachPage;
	}

	public int getMaxCountEachQuery() {
		return maxCountEachQuery;
	}

	public void setMaxCountEachQuery(int maxCountEachQuery) {
		this.maxCountEachQuery = maxCountEachQuery;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
