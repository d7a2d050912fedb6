// Stand-in for a web site of the test plans (stubs/server): the page's script
document.addEventListener("DOMContentLoaded", function () {
	document.getElementById("note").textContent += " Loaded.";
});
