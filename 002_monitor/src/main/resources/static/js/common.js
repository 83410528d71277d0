// Shared by the pages: calls to the monitor's routes, and the RSA encryption of passwords with the
// key from webPubkey (jsencrypt, copied here from its WebJar by the build).
function api(method, path, body) {
    var init = {method: method, credentials: 'same-origin', headers: {}};
    if (body !== undefined) {
        init.headers['Content-Type'] = 'application/json';
        init.body = JSON.stringify(body);
    }
    return fetch('/gatewaymonitor/' + path, init).then(function (resp) {
        return resp.json();
    }).then(function (json) {
        // A request made without signing in is answered with the login page to go to.
        if (!json.success && json.data && json.data.redirectPage) {
            window.location.href = json.data.redirectPage;
        }
        return json;
    });
}

var serverKey = null;

function encryptPwd(text) {
    var keyReady = serverKey ? Promise.resolve(serverKey) : api('GET', 'webPubkey').then(function (json) {
        serverKey = '-----BEGIN PUBLIC KEY-----\n' + json.data + '\n-----END PUBLIC KEY-----';
        return serverKey;
    });
    return keyReady.then(function (key) {
        var rsa = new JSEncrypt();
        rsa.setPublicKey(key);
        return rsa.encrypt(text);
    });
}

function show(id, json) {
    document.getElementById(id).textContent = json.message || (json.success ? 'ok' : 'failed');
}
