#!/bin/sh
# Stand-in for the TicToc MP3 player (a device): lays out the folders and files of its USB volume
# at the path given (default /media/TICTOC), so that TalneBex finds a player. Remove the folder
# afterwards: TalneBex only takes exactly one TICTOC* folder under /media, /mnt or
# /Volumes.
set -e
volume=${1:-/media/TICTOC}
mkdir -p "$volume/System" "$volume/Music" "$volume/Playlists" "$volume/TTS"
# AppSetting.dat: byte 4 is the DNSe type (0..6), byte 15 the voice-guide language (0..7).
[ -f "$volume/System/AppSetting.dat" ] || head -c 16 /dev/zero > "$volume/System/AppSetting.dat"
touch "$volume/System/TTSDB.dat"
echo "$volume"
