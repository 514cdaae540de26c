#!/bin/sh
# Sample installer for other platforms: leaves a sign that it ran.
echo "Example Product installer (other platforms) ran $(date)" >> "$HOME/ExampleProduct_installer.log"
