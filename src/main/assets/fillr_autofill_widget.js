/* Autofill widget: reports the page's form fields to the SDK's interface (fillrJNI) and fills them with the values it sends. Lines are joined when read from assets: no line comments. */
var PopWidgetInterface = (function () {
    var settings = {
        home: "$$fillrHome",
        refillPromptDisabled: "$$refillPromptDisabled" === "true",
        captureValuesDisabled: "$$captureValuesDisabled" === "true"
    };
    var version = "1";
    var viewId = "";
    var started = false;

    function send(method, payload) {
        if (typeof fillrJNI !== "undefined") {
            fillrJNI[method](JSON.stringify(payload));
        }
    }

    function elements() {
        var found = [];
        var all = document.querySelectorAll("input, select, textarea");
        for (var i = 0; i < all.length; i++) {
            if (all[i].type !== "hidden" && all[i].type !== "submit" && all[i].type !== "button") {
                found.push(all[i]);
            }
        }
        return found;
    }

    function fields() {
        return elements().map(function (e) {
            var auto = e.getAttribute("autocomplete");
            return {id: e.id || e.name, field: auto && auto !== "on" && auto !== "off" ? auto : e.name, visible: e.offsetParent !== null};
        });
    }

    function element(id) {
        return document.getElementById(id) || document.getElementsByName(id)[0];
    }

    function listen() {
        document.addEventListener("focusin", function (event) {
            fillrJNI.fieldFocused(viewId, event.target.id || event.target.name || "");
        }, true);
        document.addEventListener("focusout", function () {
            send("fieldBlurred", {view_id: viewId});
        }, true);
        document.addEventListener("click", function (event) {
            fillrJNI.pageEvent(viewId, "click", location.href, JSON.stringify({selector: event.target.id ? "#" + event.target.id : event.target.tagName}));
        }, true);
        document.addEventListener("submit", function (event) {
            if (!settings.captureValuesDisabled) {
                var values = {};
                var inputs = event.target.elements;
                for (var i = 0; i < inputs.length; i++) {
                    if (inputs[i].name && inputs[i].type !== "password") {
                        values[inputs[i].name] = inputs[i].value;
                    }
                }
                send("captureValues", {view_id: viewId, values: values});
            }
        }, true);
        new MutationObserver(function () {
            send("formMutation", {view_id: viewId});
        }).observe(document.body, {childList: true, subtree: true});
        fillrJNI.setWidgetVersion(version);
    }

    return {
        settings: settings,
        init: function (id) {
            viewId = id;
            if (!started && typeof fillrJNI !== "undefined") {
                started = true;
                listen();
            }
            PopWidgetInterface.getFields();
        },
        getFields: function (options) {
            send("setFields", {view_id: viewId, fields: fields(), options: options || ""});
        },
        checkFields: function () {
            send("checkFields", {view_id: viewId, fields: fields()});
        },
        fill: function (values) {
            var filled = 0;
            for (var id in values) {
                var e = element(id);
                if (e) {
                    e.value = values[id];
                    e.dispatchEvent(new Event("input", {bubbles: true}));
                    e.dispatchEvent(new Event("change", {bubbles: true}));
                    filled++;
                }
            }
            send("setFillResult", {view_id: viewId, filled: filled});
        },
        addCookie: function (cookies) {
            for (var i = 0; i < cookies.length; i++) {
                document.cookie = cookies[i];
            }
        }
    };
})();
