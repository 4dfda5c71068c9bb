// Shared by the eight UPS data pages that InformationCollectionActivity loads. The data is a JSON
// array of {"infoID", "value"} (CreateSiteFourActivity.arrayToString / parseDebugJson): the stored
// entries are shown, or the page's signal ids with empty values when nothing is stored yet.
// Confirm hands the edited array back to the page's confirm method of "AndroidWebView".
function showForm(getter, confirm, ids, yesNo) {
    var items = [];
    try {
        items = JSON.parse(AndroidWebView[getter]() || "[]") || [];
    } catch (e) {
        items = [];
    }
    if (items.length === 0) {
        for (var i = 0; i < ids.length; i++) {
            items.push({infoID: ids[i], value: ""});
        }
    }
    var form = document.getElementById("form");
    var inputs = [];
    for (var j = 0; j < items.length; j++) {
        var row = document.createElement("p");
        var label = document.createElement("label");
        label.appendChild(document.createTextNode((yesNo ? "Test " + (j + 1) + " (signal " : "Signal ")
            + items[j].infoID + (yesNo ? "): " : ": ")));
        var input;
        if (yesNo) {
            // the report counts a test as passed when its value is "是"
            input = document.createElement("select");
            input.add(new Option("Not tested", ""));
            input.add(new Option("Passed", "是"));
            input.add(new Option("Failed", "否"));
        } else {
            input = document.createElement("input");
            input.type = "text";
            input.placeholder = "Value";
        }
        input.value = items[j].value == null ? "" : items[j].value;
        label.appendChild(input);
        row.appendChild(label);
        form.appendChild(row);
        inputs.push(input);
    }
    var button = document.createElement("button");
    button.type = "button";
    button.appendChild(document.createTextNode("Confirm"));
    button.onclick = function () {
        var result = [];
        for (var k = 0; k < items.length; k++) {
            result.push({infoID: String(items[k].infoID), value: inputs[k].value});
        }
        AndroidWebView[confirm](JSON.stringify(result));
    };
    form.appendChild(button);
}
