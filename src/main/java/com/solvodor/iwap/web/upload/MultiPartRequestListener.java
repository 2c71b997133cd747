/*
 * Tracks bytes read from one multipart request and, each time another reportLimitSize-byte block
 * completes, writes a progress snapshot into the request's session under "_RequestStatus". Call
 * init first to stamp the start time, and call setCurrentUploadFileName as each file begins,
 * before feeding read counts to updateStatus.
 */
package com.solvodor.iwap.web.upload;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MultiPartRequestListener {

	private static final String _RequestStatus = "_RequestStatus";

    private long beginTime = 0;

    private int reportLimitSize = 1024 * 10;

    private String currentUploadFileName = null;

    private long uploadSize = 0;

    private long totalSize = 0;

    private long reportTimes = 0;

    private HttpSession session;
    
    public MultiPartRequestListener(HttpServletRequest req) {
        // getContentLength gives -1 when the request length is unknown.
        this.totalSize = req.getContentLength();
        this.session = req.getSession();
    }

    public void init() {
        beginTime = System.currentTimeMillis();
    }

    public int getReportLimitSize() {
        return reportLimitSize;
    }

    public void setReportLimitSize(int reportLimitSize) {
        // Values below 10 KB are raised to 10240.
        if (reportLimitSize < 1024 * 10)
            this.reportLimitSize = 1024 * 10;
        else
            this.reportLimitSize = reportLimitSize;
    }

    public void setCurrentUploadFileName(String currentUploadFileName) {
        this.currentUploadFileName = currentUploadFileName;
    }

    public void updateStatus(long bytes) {
        if (bytes == -1)
            return;
        uploadSize += bytes;
        // Counts completed blocks. With the 10240 default, three reads of 4096 bytes reach 12288,
        // so the count 1 exceeds the stored 0 and triggers the first report; the next report fires
        // at 20480.
        long tempReportTimes = (int) (uploadSize / reportLimitSize);
        if (tempReportTimes >= (reportTimes + 1)) {
            reportTimes = tempReportTimes;
            MultiPartRequestStatus requestStatus = (MultiPartRequestStatus) session.getAttribute(_RequestStatus);
            if (requestStatus == null) {
                requestStatus = new MultiPartRequestStatus();
                requestStatus.resetStatus();
            }
            requestStatus.setFileName(currentUploadFileName);
            requestStatus.setBeginTime(this.beginTime);
            requestStatus.setTotalSize(this.totalSize);
            requestStatus.setUploadSize(this.uploadSize);
            requestStatus.setUploadTime(System.currentTimeMillis());
            session.setAttribute(_RequestStatus, requestStatus);

        }
    }
}
