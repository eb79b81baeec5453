#!/usr/bin/env python3
"""Writes the blank placeholders: src/main/resources/pack.bin, the image pack (an int count, then
for each entry its name as writeUTF, an int length and its PNG bytes), and sound2.wav, a short
silence. Each image is one flat colour, sized to the regions that the game draws from it."""
import struct, wave, zlib

IMAGES = [  # name, width, height: sheets are frames stacked vertically, ten frames tall
    ("yellowP.png", 24, 240), ("cuteGirl.png", 24, 240), ("greenP.png", 24, 240),
    ("conKhiP.png", 30, 320), ("rocketer.png", 24, 240), ("robot.png", 24, 240),
    ("ga.png", 29, 240), ("tazz.png", 32, 320), ("apache.png", 24, 240), ("cowg.png", 24, 240),
    ("magenta.png", 32, 320), ("bosssmall.png", 18, 240), ("bossbig.png", 30, 280),
    ("bossrobot.png", 24, 300), ("bug_gun.png", 15, 150), ("bug_body.png", 42, 30),
    ("bug_leg.png", 44, 25), ("arm.png", 35, 40), ("leg.png", 20, 16), ("body.png", 20, 20),
    ("UFO.png", 51, 46), ("UFOFire.png", 16, 22), ("mainGun.png", 21, 240), ("eye.png", 12, 240),
    ("aura.png", 41, 4 * 47), ("arrow.png", 8, 8), ("float.png", 24, 10), ("icons.png", 12, 40 * 12),
]
COLOURS = [0xe0c000, 0xe040a0, 0x30b030, 0x8080ff, 0xc06020, 0x909090, 0xffffff, 0x804000, 0x40e0e0]


def png(width, height, rgb):
    row = b"\0" + bytes([rgb >> 16, rgb >> 8 & 255, rgb & 255]) * width
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


with open("src/main/resources/pack.bin", "wb") as pack:
    pack.write(struct.pack(">i", len(IMAGES)))
    for i, (name, width, height) in enumerate(IMAGES):
        data = png(width, height, COLOURS[i % len(COLOURS)])
        pack.write(struct.pack(">H", len(name)) + name.encode() + struct.pack(">i", len(data)) + data)

with wave.open("src/main/resources/sound2.wav", "wb") as sound:
    sound.setnchannels(1)
    sound.setsampwidth(1)
    sound.setframerate(8000)
    sound.writeframes(b"\x80" * 800)
