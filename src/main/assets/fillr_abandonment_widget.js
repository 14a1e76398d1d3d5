/* Abandonment widget: when the page is left, reports it to fillrAbandonmentJNI if the app registered one. */
var FillrAbandonment = {
    sendReport: function () {
        if (typeof fillrAbandonmentJNI !== "undefined") {
            fillrAbandonmentJNI.sendReport(JSON.stringify({page_url: location.href, timestamp: Date.now()}));
        }
    }
};
window.addEventListener("pagehide", function () {
    FillrAbandonment.sendReport();
});
