import struct, zlib, sys
# Makes the plain placeholder images under src/main/res/drawable (one solid shape each, a word on those that stand for one).
# usage: python3 tools/placeholder_png.py out.png RRGGBB shape(rect|circle) w h [word]
# The word is drawn in capitals of a 5x7 font, as large as fits in half the height, in black or white, whichever contrasts more.
FONT = {' ': '00000000000000', '-': '0000001f000000', 'A': '0e11111f111111', 'B': '1e11111e11111e', 'C': '0e11101010110e',
        'D': '1e11111111111e', 'E': '1f10101e10101f', 'F': '1f10101e101010', 'G': '0e11101711110f', 'H': '1111111f111111',
        'I': '0e04040404040e', 'J': '0702020202120c', 'K': '11121418141211', 'L': '1010101010101f', 'M': '111b1515111111',
        'N': '11111915131111', 'O': '0e11111111110e', 'P': '1e11111e101010', 'Q': '0e11111115120d', 'R': '1e11111e141211',
        'S': '0f10100e01011e', 'T': '1f040404040404', 'U': '1111111111110e', 'V': '11111111110a04', 'W': '1111111515150a',
        'X': '11110a040a1111', 'Y': '11110a04040404', 'Z': '1f01020408101f'}
out, col, shape, w, h = sys.argv[1], sys.argv[2], sys.argv[3], int(sys.argv[4]), int(sys.argv[5])
word = sys.argv[6].upper() if len(sys.argv) > 6 else ''
r, g, b = (int(col[i:i+2], 16) for i in (0, 2, 4))
L = sum(k * (c / 12.92 if c <= .04045 else ((c + .055) / 1.055) ** 2.4) for k, c in zip((.2126, .7152, .0722), (r / 255, g / 255, b / 255)))
ink = (0, 0, 0) if (L + .05) / .05 >= 1.05 / (L + .05) else (255, 255, 255)
text = set()
if word:
    s = min((w - h // 2) // (6 * len(word) - 1), h // 2 // 7)
    x0, y0 = (w - s * (6 * len(word) - 1)) // 2, (h - 7 * s) // 2
    for k, ch in enumerate(word):
        rows = bytes.fromhex(FONT[ch])
        text |= {(x0 + (6 * k + c) * s + dx, y0 + y * s + dy) for y in range(7) for c in range(5) if rows[y] >> (4 - c) & 1
                 for dx in range(s) for dy in range(s)}
rows = b''
for y in range(h):
    row = b'\0'
    for x in range(w):
        inside = shape == 'rect' or ((x - w/2 + .5)**2/(w/2)**2 + (y - h/2 + .5)**2/(h/2)**2) <= 1
        row += bytes(((ink if (x, y) in text else (r, g, b)) + (255,))) if inside else b'\0\0\0\0'
    rows += row
def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
open(out, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))
