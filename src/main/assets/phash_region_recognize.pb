[
 {
  "finger": -4967725919621401576,
  "mRect": {
   "left": 1075,
   "top": 0,
   "right": 1325,
   "bottom": 90
  },
  "mName": "0"
 },
 {
  "finger": -2798192180742043043,
  "mRect": {
   "left": 1075,
   "top": 0,
   "right": 1325,
   "bottom": 90
  },
  "mName": "1"
 },
 {
  "finger": -1894902459288369262,
  "mRect": {
   "left": 1105,
   "top": 5,
   "right": 1295,
   "bottom": 35
  },
  "mName": "2"
 },
 {
  "finger": -7688239392467794715,
  "mRect": {
   "left": 1110,
   "top": 490,
   "right": 1270,
   "bottom": 590
  },
  "mName": "3"
 }
]