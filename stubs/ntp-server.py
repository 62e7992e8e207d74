# Stand-in for the NTP server that an audio stop's synchro asks (its audio_synchro_ntp_server property): SNTP (RFC 4330) on UDP.
# Usage: python3 stubs/ntp-server.py <port> [clock-ms]   (port 0 picks a free one)
# Each request is answered with the time of its clock: the clock reads <clock-ms> (Unix time, ms) when the server
# starts, then runs in real time; without <clock-ms> it is this machine's clock.
import socket
import struct
import sys
import time

NTP_EPOCH_OFFSET_S = 2208988800

start = time.time()
clock_start = int(sys.argv[2]) / 1000.0 if len(sys.argv) > 2 else start


def now():
    return clock_start + time.time() - start


def timestamp(t):
    seconds = int(t)
    return struct.pack(">II", seconds + NTP_EPOCH_OFFSET_S, int((t - seconds) * 2 ** 32))


server = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
server.bind(("127.0.0.1", int(sys.argv[1])))
print("serving NTP on udp://127.0.0.1:%d" % server.getsockname()[1], flush=True)
while True:
    request, client = server.recvfrom(512)
    if len(request) < 48:
        continue
    received = now()
    version = (request[0] >> 3) & 0x7
    # leap indicator 0, the client's version, mode 4 (server); stratum 1, its own reference clock
    header = struct.pack(">BBbbII4s", (version << 3) | 4, 1, 0, -20, 0, 0, b"LOCL")
    server.sendto(header + timestamp(received) + request[40:48] + timestamp(received) + timestamp(now()), client)
