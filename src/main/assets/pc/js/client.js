// The phone's page: its routes are the phone server's (socket/Response.java).
function get(url, done) {
    var x = new XMLHttpRequest();
    x.open('GET', url);
    x.onload = function () { if (done) done(JSON.parse(x.responseText)); };
    x.onerror = function () { document.getElementById('state').textContent = 'offline'; };
    x.send();
}

get('/init', function (r) {
    document.getElementById('name').textContent = r.data.nickname;
    document.getElementById('avatar').src = r.data.imgheadpath;
});

// Files the phone queued for the PC; ping also tells the phone the page is still open.
function ping() {
    get('/ping', function (r) {
        document.getElementById('state').textContent = '';
        r.data.filelist.forEach(function (f) {
            var li = document.createElement('li');
            var img = document.createElement('img');
            img.src = '/' + f.thumb;
            var a = document.createElement('a');
            a.href = '/?action=download&path=' + f.path;
            a.download = f.name;
            a.textContent = f.name + ' (' + f.size + ' bytes)';
            li.appendChild(img);
            li.appendChild(a);
            document.getElementById('files').appendChild(li);
        });
    });
}
ping();
setInterval(ping, 2000);

// One file a request, as multipart form data.
var queue = [], current = null;
function next() {
    var file = queue.shift();
    if (!file) { current = null; return; }
    var form = new FormData();
    form.append('file', file, file.name);
    current = new XMLHttpRequest();
    current.open('POST', '/upload');
    current.upload.onprogress = function (e) {
        document.getElementById('progress').textContent = file.name + ' ' + Math.round(100 * e.loaded / e.total) + '%';
    };
    current.onload = function () {
        document.getElementById('progress').textContent = file.name + (JSON.parse(current.responseText).code == 0 ? ' sent' : ' failed');
        next();
    };
    current.send(form);
}
document.getElementById('pick').onchange = function () {
    for (var i = 0; i < this.files.length; i++) queue.push(this.files[i]);
    this.value = '';
    if (!current) next();
};
document.getElementById('cancel').onclick = function () {
    queue = [];
    if (current) { current.abort(); current = null; }
    get('/cancel');
    document.getElementById('progress').textContent = '';
};

window.addEventListener('pagehide', function () { navigator.sendBeacon('/closeclient'); });
