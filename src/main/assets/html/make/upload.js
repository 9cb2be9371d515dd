var internalSpace = {{internalSpace}};
var externalSpace = {{externalSpace}};

function checkSpace(form) {
    var input = form.elements["apk"];
    if (!input.files || input.files.length == 0) {
        document.getElementById("message").textContent = "Choose an APK first.";
        return false;
    }
    var size = input.files[0].size;
    if (size > internalSpace && size > externalSpace) {
        document.getElementById("message").textContent = "Not enough space on the console for this file.";
        return false;
    }
    document.getElementById("message").textContent = "Uploading...";
    return true;
}
