#!/usr/bin/env python3
"""Stand-in for the channel's server and its calendar feed, which can't be had here.

A small working replacement on 127.0.0.1:8765, the port that application_absolute_url and
schedule_absolute_api_url name. It serves the data file named on the command line
(default: channel.json beside this file):

  {base}.search.json?[q=Q&]rows=N[&start=K]  items whose title, description or tags hold Q
  {base}.albums.json                         the albums, each with a "list" link
  {base}/albums/ALBUM.json?rows=N[&start=K]  an album's items, paged like search
  {base}/items/ID.json                       one item
  {base}/live/CHANNEL.player.json|.m3u8      live connection counts, a small playlist
  /media/NAME, /thumbnails/NAME              a small video/mp4 body, a solid-colour PNG
  /calendar/feeds/EMAIL/public/full?start-min=..&start-max=..   calendar entries in that range

with base = /content/channel/CHANNEL. Anything else answers 404.
"""
import datetime
import json
import os
import struct
import sys
import zlib
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qs, quote

PORT = 8765
API = '%Y-%m-%dT%H:%M:%S.%f'


def png(rgb, width=16, height=9):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    rows = (b'\0' + bytes(rgb) * width) * height
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


# An mp4 file's leading ftyp box: the body that stands in for a video.
MP4 = struct.pack('>I', 24) + b'ftypisom' + struct.pack('>I', 512) + b'isommp41'


class Handler(BaseHTTPRequestHandler):
    data = None

    def send(self, body, kind='application/json', status=200):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode() if kind == 'application/json' else body.encode()
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        host = 'http://' + self.headers.get('Host', 'localhost:%d' % PORT)
        channel = self.data['channel']
        base = '/content/channel/' + channel
        items = self.data['items']
        path = url.path
        if path == base + '.search.json':
            q = query.get('q', '').lower()
            found = [i for i in items if q in (i['title'] + ' ' + i['description'] + ' ' + i['tags']).lower()]
            return self.send(self.page(host, path, query, found))
        if path == base + '.albums.json':
            return self.send({'items': [{'title': a, 'links': [
                {'rel': 'list', 'href': host + base + '/albums/' + quote(a) + '.json'}]}
                for a in self.data['albums']]})
        if path.startswith(base + '/albums/') and path.endswith('.json'):
            album = path[len(base + '/albums/'):-len('.json')]
            if album in self.data['albums']:
                return self.send(self.page(host, path, query, [i for i in items if album in i['albums']]))
        if path.startswith(base + '/items/') and path.endswith('.json'):
            for i in items:
                if path == base + '/items/' + i['id'] + '.json':
                    return self.send(dict(self.summary(host, i), description=i['description'], author=i['author'],
                                          duration=str(i['duration']), tags=i['tags']))
        if path == '%s/live/%s.player.json' % (base, channel):
            return self.send({'mediaPaths': [{'connectionCounts': n} for n in self.data['connectionCounts']]})
        if path == '%s/live/%s.player.m3u8' % (base, channel):
            return self.send('#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n%s/media/live.mp4\n' % host,
                             'application/vnd.apple.mpegurl')
        if path.startswith('/media/') and path.endswith('.mp4'):
            return self.send(MP4, 'video/mp4')
        if path.startswith('/thumbnails/') and path.endswith('.png'):
            return self.send(png((96, 125, 139) if '_small' in path else (38, 50, 56)), 'image/png')
        schedule = self.data['schedule']
        if path == '/calendar/feeds/%s/public/full' % schedule['email']:
            return self.send(self.feed(schedule['entries'], query))
        self.send({'error': 'not found'}, status=404)

    def page(self, host, path, query, found):
        rows = int(query.get('rows', 20))
        start = int(query.get('start', 0))
        answer = {'items': [self.summary(host, i) for i in found[start:start + rows]], 'links': []}
        if start + rows < len(found):
            params = '&'.join('%s=%s' % (k, quote(v)) for k, v in dict(query, start=str(start + rows)).items())
            answer['links'].append({'rel': 'next', 'href': host + path + '?' + params})
        return answer

    def summary(self, host, item):
        base = '/content/channel/' + self.data['channel']
        return {'title': item['title'], 'created': item['created'],
                'jsonUrl': host + base + '/items/' + item['id'] + '.json',
                'links': [{'rel': 'thumbnail_small', 'href': host + '/thumbnails/' + item['id'] + '_small.png'},
                          {'rel': 'thumbnail_large', 'href': host + '/thumbnails/' + item['id'] + '_large.png'},
                          {'rel': 'mp4', 'href': host + '/media/' + item['id'] + '.mp4'}]}

    @staticmethod
    def feed(entries, query):
        today = datetime.datetime.now(datetime.timezone.utc).replace(tzinfo=None, hour=0, minute=0, second=0,
                                                                      microsecond=0)
        low = datetime.datetime.strptime(query['start-min'].rstrip('Z'), API)
        high = datetime.datetime.strptime(query['start-max'].rstrip('Z'), API)
        found = []
        for e in entries:
            start = today + datetime.timedelta(days=e['day'])
            if 'time' in e:
                hour, minute = map(int, e['time'].split(':'))
                start = start.replace(hour=hour, minute=minute)
            if low <= start <= high:
                text = start.strftime(API)[:-3] + 'Z' if 'time' in e else start.strftime('%Y-%m-%d')
                found.append((start, {'title': {'$t': e['title']}, 'content': {'$t': e['content']},
                                      'gd$when': [{'startTime': text}]}))
        found.sort(key=lambda pair: pair[0])
        return {'feed': {'entry': [entry for _, entry in found]}}


def main():
    name = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)),
                                                               'channel.json')
    with open(name) as f:
        Handler.data = json.load(f)
    HTTPServer(('127.0.0.1', PORT), Handler).serve_forever()


if __name__ == '__main__':
    main()
