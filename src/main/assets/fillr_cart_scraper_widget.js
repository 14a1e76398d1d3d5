/* Cart scraper widget: reads the schema.org Product items of the page and reports the cart to fillrCartInformationExtractionJNI. No line comments: lines are joined when read from assets. */
var FillrCartInformationExtractionInterface = (function () {
    var viewId = "";
    var productExtraction = true;

    function text(item, prop) {
        var e = item.querySelector("[itemprop=" + prop + "]");
        return e ? (e.getAttribute("content") || e.getAttribute("href") || e.getAttribute("src") || e.value || e.textContent).trim() : null;
    }

    function number(value) {
        var n = parseFloat(String(value).replace(/[^0-9.]/g, ""));
        return isNaN(n) ? null : n;
    }

    return {
        setCartProductExtraction: function (enabled) {
            productExtraction = enabled;
        },
        setViewId: function (id) {
            viewId = String(id);
        },
        start: function () {
            var items = document.querySelectorAll("[itemtype*='schema.org/Product']");
            if (items.length === 0 || typeof fillrCartInformationExtractionJNI === "undefined") {
                return;
            }
            var report = {page_url: location.href, version: "1", view_id: viewId, timestamp: Date.now(), currency: ""};
            var products = [];
            var total = 0;
            var quantityTotal = 0;
            for (var i = 0; i < items.length; i++) {
                var price = number(text(items[i], "price")) || 0;
                var quantity = number(text(items[i], "quantity")) || 1;
                total += price * quantity;
                quantityTotal += quantity;
                report.currency = text(items[i], "priceCurrency") || report.currency;
                products.push({name: text(items[i], "name"), url: text(items[i], "url"), image_url: text(items[i], "image"),
                    item_price: price, quantity: quantity, line_total: price * quantity});
            }
            report.cart_total = total;
            report.cart_total_qty = quantityTotal;
            if (productExtraction) {
                report.product_list = products;
            }
            fillrCartInformationExtractionJNI.cartDetected(JSON.stringify(report));
        }
    };
})();
