/* Autofill widget: reports the page's form fields to the SDK's interface (fillrJNI). Lines are joined when read from assets: no line comments. */
var PopWidgetInterface = (function () {
    var settings = {
        home: "$$fillrHome",
        refillPromptDisabled: "$$refillPromptDisabled" === "true",
        captureValuesDisabled: "$$captureValuesDisabled" === "true"
    };

    function send(method, payload) {
        if (typeof fillrJNI !== "undefined") {
            fillrJNI[method](JSON.stringify(payload));
        }
    }

    function fields() {
        var found = [];
        var elements = document.querySelectorAll("input, select, textarea");
        for (var i = 0; i < elements.length; i++) {
            var e = elements[i];
            if (e.type !== "hidden" && e.type !== "submit" && e.type !== "button") {
                found.push({id: e.id, name: e.name, type: e.type, autocomplete: e.autocomplete});
            }
        }
        return found;
    }

    return {
        settings: settings,
        getFields: function (options) {
            send("setFields", {fields: fields(), options: options || ""});
        },
        checkFields: function () {
            send("checkFields", {fields: fields()});
        },
        addCookie: function (cookies) {
            for (var i = 0; i < cookies.length; i++) {
                document.cookie = cookies[i];
            }
        }
    };
})();
PopWidgetInterface.getFields();
