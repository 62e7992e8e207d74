# Stand-in for the content servers the app talks to (Elderex indoor-location manager, log endpoints, CMS, the BLE triggering API): serves a folder.
# Usage: python3 stubs/content-server.py <folder> [port]   (port 0 picks a free one)
# GET /<path> answers <folder>/<path> (query string ignored), 404 when missing;
# POST appends the posted body to <folder>/posted.log and answers <folder>/<path> when it exists, else 200 "{}".
import mimetypes
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

folder = os.path.realpath(sys.argv[1])
lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body, content_type):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def file(self):
        """The file of the folder at the request's path, or None."""
        path = os.path.realpath(os.path.join(folder, unquote(urlsplit(self.path).path).lstrip("/")))
        return path if path.startswith(folder + os.sep) and os.path.isfile(path) else None

    def do_GET(self):
        path = self.file()
        if path is None:
            self.reply(404, b"not found", "text/plain")
            return
        with open(path, "rb") as f:
            body = f.read()
        self.reply(200, body, mimetypes.guess_type(path)[0] or "application/octet-stream")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        with lock, open(os.path.join(folder, "posted.log"), "ab") as f:
            f.write(body + b"\n")
        if self.file() is not None:
            self.do_GET()
            return
        self.reply(200, b"{}", "application/json")

    def log_message(self, format, *args):
        pass


server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[2]) if len(sys.argv) > 2 else 8000), Handler)
print("serving %s on http://127.0.0.1:%d/" % (sys.argv[1], server.server_address[1]), flush=True)
server.serve_forever()
