import struct, zlib, sys
# Makes the plain placeholder images under src/main/res/drawable (one solid shape each).
# solid shape placeholder: python3 png.py out.png RRGGBB shape(rect|circle) w h
out, col, shape, w, h = sys.argv[1], sys.argv[2], sys.argv[3], int(sys.argv[4]), int(sys.argv[5])
r, g, b = (int(col[i:i+2], 16) for i in (0, 2, 4))
rows = b''
for y in range(h):
    row = b'\0'
    for x in range(w):
        inside = shape == 'rect' or ((x - w/2 + .5)**2/(w/2)**2 + (y - h/2 + .5)**2/(h/2)**2) <= 1
        row += bytes((r, g, b, 255)) if inside else b'\0\0\0\0'
    rows += row
def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
open(out, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))
